/*
 * A quadtree that files items by their Point and returns those within a query rectangle. A leaf
 * keeps its items in c until it holds more than 40 and its depth is below 40. It then creates four
 * children in d and pushes its items down into them. A query descends only into nodes that pass
 * the bounds test.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 数据结构，用于查找某矩形屏幕范围内的元素
 *
 * @param <T> subtype of a_2
 */
public class p<T extends p.a_2> {

    public List<T> c;

    public List<p<T>> d = null;

    public final h a;

    public final int b;

    public p(double l, double t, double r, double b, int depth) {
        this(new h(l, t, r, b), depth);
    }

    public p(h bounds) {
        this(bounds, 0);
    }

    public p(h bounds, int depth) {
        this.a = bounds;
        this.b = depth;
    }

    private void a() {
        d = new ArrayList<>(4);

        // The child order must match the index chosen in a(x, y, item). Indexes 0 and 1 take y
        // below a.f, and the even index takes x below a.e.
        d.add(new p<>(a.a, a.e, a.b, a.f, b + 1));
        d.add(new p<>(a.e, a.c, a.b, a.f, b + 1));
        d.add(new p<>(a.a, a.e, a.f, a.d, b + 1));
        d.add(new p<>(a.e, a.c, a.f, a.d, b + 1));

        List<T> oldItems = c;
        // c is set to null before re-inserting. Because d is now set, each old item is routed into
        // a child rather than back into this node.
        c = null;
        for (T item : oldItems) {
            a(item.a().x, item.a().y, item);
        }
    }

    private void a(double x, double y, T item) {
        if (this.d != null) {
            int index;
            // A point lying exactly on a.e or a.f goes to the higher-index child.
            if (y < a.f) {
                index = x < a.e ? 0 : 1;
            } else {
                index = x < a.e ? 2 : 3;
            }
            d.get(index).a(x, y, item);
            return;
        }
        // A leaf creates its list lazily, so a leaf that has never received an item keeps c null.
        if (c == null) {
            c = new ArrayList<>();
        }
        c.add(item);
        //当节点内的数据量超过一定数量，且节点的划分深度小于一定的值时，进行划分
        if (c.size() > 40 && b < 40) {
            a();
        }
    }

    private void a(h bounds, Collection<T> results) {
        if (!this.a.a(bounds)) {
            return;
        }
        if (this.d != null) {
            for (p<T> child : this.d) {
                child.a(bounds, results);
            }
        } else if (c != null) {
            // When bounds.b(this.a) holds, the whole leaf list is added without testing each item.
            if (bounds.b(this.a)) {
                results.addAll(c);
            } else {
                for (T item : c) {
                    if (bounds.a(item.a())) {
                        results.add(item);
                    }
                }
            }
        }
    }

    public Collection<T> a(h bounds) {
        List<T> results = new ArrayList<>();
        a(bounds, results);
        return results;
    }

    public void a(T item) {
        Point point = item.a();
        // A point that fails the root bounds test is silently not stored.
        if (a.a(point.x, point.y)) {
            a(point.x, point.y, item);
        }
    }

    public static abstract class a_2 {

        public abstract Point a();

    }

}
