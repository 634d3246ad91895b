/*
 * Wraps a Frame so that every buffer operation runs under one reentrant lock. A caller can also
 * hold the lock across several operations with lockFrame and unlockFrame. Because the lock is
 * reentrant, the wrapped methods still work while that thread holds it.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.Frame;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.IConcurrentFrame;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.IFrameEx;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.IFrameGeneratorPool;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.frameMgt.IFramePool;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class ConcurrentFrame extends Frame implements IConcurrentFrame {

    /**
     * Reentrant, so a thread that already holds the lock through lockFrame can call the locked
     * methods below without blocking itself.
     */
    private final ReentrantLock lock = new ReentrantLock();

    public ConcurrentFrame(IFrameGeneratorPool parent) {
        super(parent);
    }

    @Override
    public void lockFrame(){
        lock.lock();
    }

    @Override
    public void unlockFrame() {
        // Calling this from a thread that does not hold the lock does nothing. Each call releases
        // only one hold, so every lockFrame needs its own unlockFrame.
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    @Override
    public void setFrame(final ByteBuffer bb, final boolean isRealBuffer) {
        try {
            // The lock covers the base call, and the finally block releases it even if setting the
            // frame throws.
            lock.lock();
            super.setFrame(bb, isRealBuffer);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public ByteBuffer getFrame() {
        try {
            lock.lock();
            return super.getFrame();
        } finally {
            lock.unlock();
        }
    }
    @Override
    public void releaseFrame(){
        try {
            lock.lock();
            super.releaseFrame();
        } finally {
            lock.unlock();
        }
    }
    @Override
    public void moveFrameTo(IFrameEx dest){
        try {
            lock.lock();
            super.moveFrameTo(dest);
        } finally {
            lock.unlock();
        }
    }
    @Override
    public void moveFrameTo(IFramePool dest){
        try {
            lock.lock();
            super.moveFrameTo(dest);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public ByteBuffer getBufferView(long offset, int length) {
        try {
            lock.lock();
            return super.getBufferView(offset, length);
        } finally {
            lock.unlock();
        }
    }
}
