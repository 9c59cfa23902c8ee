/*
 * Creates pool threads named by a fixed prefix, the pool name, a dash and a counter starting at 1,
 * placed in the security manager's thread group when one is installed and otherwise in the
 * creating thread's group. Every thread is made non-daemon at priority 5, and the atomic counter
 * gives concurrent newThread calls distinct numbers.
 */
package com.baidu.xray.agent.harvest;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    public final ThreadGroup group;
    public final AtomicInteger threadNumber;
    public final String namePrefix;

    public NamedThreadFactory(String poolName) {
        this.threadNumber = new AtomicInteger(1);
        SecurityManager s = System.getSecurityManager();
        this.group = s != null ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        this.namePrefix = ("QAPM_" + poolName + "-");
    }

    public Thread newThread(Runnable r) {
        Thread t = new Thread(this.group, r, this.namePrefix + this.threadNumber.getAndIncrement(), 0L);
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        if (t.getPriority() != 5) {
            t.setPriority(5);
        }
        return t;
    }
}
