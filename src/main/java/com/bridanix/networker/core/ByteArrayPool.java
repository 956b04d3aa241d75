/*
 * Keeps only a byte size limit, fixed at construction and never read inside this class.
 */
package com.bridanix.networker.core;

/**
 * 数据存储池：记录池的容量上限（字节）
 */
public class ByteArrayPool {

    /**
     * 池的容量上限
     */
    private final int mSizeLimit;

    public ByteArrayPool(int sizeLimit) {
        mSizeLimit = sizeLimit;
    }
}
