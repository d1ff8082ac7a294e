/*
 * Process-wide singleton, created lazily by its holder class, that forwards integer string keys to
 * whichever Resolver was set last.
 */
package com.belvilor.ryb.config;

/**
 * 字符串配置管理
 */
public final class StringResolver {
    public interface Resolver {
        String resolve(int key);
    }

    private static class InstanceHolder {
        private static StringResolver INSTANCE = new StringResolver();
    }

    public static StringResolver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Resolver resolver;

    private StringResolver() {
    }

    public void setResolver(Resolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Returns null for every key until setResolver has been called with a non-null resolver.
     */
    public String resolve(int key) {
        if (null != resolver) {
            return resolver.resolve(key);
        }
        return null;
    }

}
