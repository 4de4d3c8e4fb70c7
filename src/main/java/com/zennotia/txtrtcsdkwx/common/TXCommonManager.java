/*
 * Keeps one process-wide instance, made lazily by getInstance, that holds a beauty manager and an
 * audio effect manager as the two setters store them; a later call to a setter replaces the
 * earlier value.
 */
package com.zennotia.txtrtcsdkwx.common;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;

/**
 * Singleton that holds the beauty and audio effect managers the live room hands over.
 */
public class TXCommonManager {
    private static TXCommonManager instance;
    private TXBeautyManager mBeautyManager;
    private TXAudioEffectManager mAudioEffectManager;

    private TXCommonManager() {
    }

    /**
     * Synchronized so that two first calls on different threads cannot build two instances.
     */
    public static synchronized TXCommonManager getInstance() {
        if (instance == null) {
            instance = new TXCommonManager();
        }
        return instance;
    }

    public void setBeautyManager(TXBeautyManager beautyManager) {
        mBeautyManager = beautyManager;
    }

    public void setAudioEffectManager(TXAudioEffectManager audioEffectManager) {
        mAudioEffectManager = audioEffectManager;
    }
}
