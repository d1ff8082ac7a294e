/*
 * Contract for entries that take their content from another object.
 */
package common.lib.base.model;

/**
 * 可由新数据更新的条目
 */
public interface Updatable {
    void copyFrom(Object other);
}
