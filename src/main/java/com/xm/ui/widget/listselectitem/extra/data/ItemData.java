/*
 * A pair fixed at construction, with no setters: a string key and a value of any type T.
 */
package com.xm.ui.widget.listselectitem.extra.data;

/**
 * @function: ExtraSpinner 的一行：显示的名称 key 及其对应的值 value
 */
public class ItemData<T> {
    private String key;
    private T value;

    public ItemData(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }
}
