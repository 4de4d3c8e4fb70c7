package com.zennotia.txtrtcsdkwx;

import com.tencent.liteav.audio.TXAudioEffectManager;

/**
 * Maps JS numbers onto the SDK's enum types.
 */
public class TXTRTCConverter {

    /**
     * The reverb type at the JS index; an index out of range gives the first type, no reverb.
     */
    public static TXAudioEffectManager.TXVoiceReverbType convertToTXVoiceReverbType(int type) {
        TXAudioEffectManager.TXVoiceReverbType[] types = TXAudioEffectManager.TXVoiceReverbType.values();
        return type >= 0 && type < types.length ? types[type] : types[0];
    }
}
