/*
 * Buffers log items of one logType in memory as a LinkedList. cacheItem writes the whole buffer to
 * DataUploader once it holds maxSize items, as a single JSON array stamped with the write time.
 * insertNow does the same write on demand. The plain add overloads instead drop the oldest item
 * when the list is full, so they never persist anything.
 */
package com.baidu.xray.agent.util;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;

import com.baidu.xray.agent.harvest.DataUploader;

/**
 * 确保内存中保存的日志数据不超过 maxSize.
 */
public class RetentionLimit<E> extends LinkedList<E> {
    public final int maxSize;
    /**
     * Passed through to DataUploader.saveData; the one-argument constructor uses -1.
     */
    public final int logType;

    public RetentionLimit(int maxSize) {
        this(maxSize, -1);
    }

    public RetentionLimit(int maxSize, int logType) {
        this.maxSize = maxSize;
        this.logType = logType;
    }

    private void flushToDatabase() {
        Logger.debug("插入数据库操作...size = " + size());
        long createTime = System.currentTimeMillis();
        final JSONArray array = new JSONArray(this);
        try {
            DataUploader.getInstance().saveData(array, createTime, logType);
        } catch (Exception e) {
            Logger.error("insert database error!!!!!", e);
        }
        // The buffer is cleared even when saving threw, so a batch that failed is not kept for
        // another attempt.
        this.clear();
    }

    @Override
    public void add(int index, E element) {
        // Evicts the head, which is the oldest element, when size equals maxSize, so these
        // overloads keep the list at no more than maxSize.
        if (this.size() == maxSize) {
            this.removeFirst();
        }
        super.add(index, element);
    }

    @Override
    public boolean add(E e) {
        if (this.size() == maxSize) {
            this.removeFirst();
        }
        return super.add(e);
    }

    /**
     * 缓存一条数据到内存，数量达到 maxSize 时先将已缓存的数据写入数据库
     */
    public synchronized boolean cacheItem(E item) {
        Logger.debug("插入一条数据到内存...");
        // Uses >= and super.add so that reaching the cap flushes instead of evicting. With maxSize
        // 3, the fourth call saves the three cached items, clears the list, and stores the new
        // item as the only element.
        if (size() >= this.maxSize) {
            flushToDatabase();
        }
        return super.add(item);
    }

    /**
     * 立即将缓存数据写入数据库
     */
    public synchronized void insertNow() {
        // An empty buffer is skipped, so no empty batch reaches the database.
        if (size() == 0) {
            Logger.debug("缓存数据为空！！！");
            return;
        }
        Logger.debug("立即插入数据库操作...size = " + size());
        long createTime = System.currentTimeMillis();
        final JSONArray array = new JSONArray(this);
        try {
            DataUploader.getInstance().saveData(array, createTime, logType);
        } catch (Exception e) {
            Logger.error("insertNow database error!!!!!", e);
        }
        clear();
    }

    @Override
    public String toString() {
        // Elements are concatenated with no separator.
        StringBuilder sb = new StringBuilder();
        Iterator<E> iterator = iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next().toString());
        }
        return sb.toString();
    }
}
