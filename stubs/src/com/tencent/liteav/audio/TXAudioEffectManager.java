package com.tencent.liteav.audio;

import com.tencent.trtc.TRTCCloud;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TRTC SDK's TXAudioEffectManager (stubs/): records every call through TRTCCloud's
 * call record; music "plays" no sound but keeps observers and positions per id, and reads a WAV
 * file's header for its duration.
 */
public class TXAudioEffectManager {
    public enum TXVoiceReverbType { REVERB_0, REVERB_1, REVERB_2, REVERB_3, REVERB_4, REVERB_5, REVERB_6, REVERB_7 }

    public interface TXMusicPlayObserver {
        void onStart(int id, int errCode);

        void onPlayProgress(int id, long curPtsMS, long durationMS);

        void onComplete(int id, int errCode);
    }

    public static class AudioMusicParam {
        public int id;
        public String path;
        public int loopCount;
        public boolean publish;
        public boolean isShortFile;
        public long startTimeMS;
        public long endTimeMS;
    }

    private final Map<Integer, TXMusicPlayObserver> mObservers = new HashMap<>();
    private final Map<Integer, Long> mPositions = new HashMap<>();

    public void enableVoiceEarMonitor(boolean enable) { TRTCCloud.record("enableVoiceEarMonitor", enable); }
    public void setVoiceEarMonitorVolume(int volume) { TRTCCloud.record("setVoiceEarMonitorVolume", volume); }
    public void setVoiceReverbType(TXVoiceReverbType type) { TRTCCloud.record("setVoiceReverbType", type); }
    public void setVoiceCaptureVolume(int volume) { TRTCCloud.record("setVoiceCaptureVolume", volume); }
    public void pausePlayMusic(int id) { TRTCCloud.record("pausePlayMusic", id); }
    public void resumePlayMusic(int id) { TRTCCloud.record("resumePlayMusic", id); }
    public void setMusicPublishVolume(int id, int volume) { TRTCCloud.record("setMusicPublishVolume", id, volume); }
    public void setMusicPlayoutVolume(int id, int volume) { TRTCCloud.record("setMusicPlayoutVolume", id, volume); }
    public void setAllMusicVolume(int volume) { TRTCCloud.record("setAllMusicVolume", volume); }
    public void setMusicPitch(int id, float pitch) { TRTCCloud.record("setMusicPitch", id, pitch); }
    public void setMusicSpeedRate(int id, float speedRate) { TRTCCloud.record("setMusicSpeedRate", id, speedRate); }

    public synchronized void setMusicObserver(int id, TXMusicPlayObserver observer) {
        TRTCCloud.record("setMusicObserver", id, observer);
        mObservers.put(id, observer);
    }

    /** Answers whether the file exists; the id's observer gets onStart with 0, or -1 for a missing file. */
    public synchronized boolean startPlayMusic(AudioMusicParam param) {
        // Unlike the TRTC SDK, which decodes and plays the file and reports onPlayProgress while
        // it plays, this stub plays nothing and never calls onPlayProgress. In this stub,
        // onComplete comes only from stopPlayMusic.
        TRTCCloud.record("startPlayMusic", param);
        boolean exists = param.path != null && new File(param.path).isFile();
        if (exists) {
            mPositions.put(param.id, 0L);
        }
        TXMusicPlayObserver observer = mObservers.get(param.id);
        if (observer != null) {
            observer.onStart(param.id, exists ? 0 : -1);
        }
        return exists;
    }

    public synchronized void stopPlayMusic(int id) {
        TRTCCloud.record("stopPlayMusic", id);
        mPositions.remove(id);
        TXMusicPlayObserver observer = mObservers.get(id);
        if (observer != null) {
            observer.onComplete(id, 0);
        }
    }

    public synchronized long getMusicCurrentPosInMS(int id) {
        TRTCCloud.record("getMusicCurrentPosInMS", id);
        // Unlike the SDK's playback position, this one never advances: it stays at 0 after a
        // start, or at the last seek value.
        Long pos = mPositions.get(id);
        return pos == null ? 0 : pos;
    }

    public synchronized void seekMusicToPosInMS(int id, int pts) {
        TRTCCloud.record("seekMusicToPosInMS", id, pts);
        mPositions.put(id, (long) pts);
    }

    /** Reads a WAV header: the fmt chunk's byte rate and the data chunk's size; -1 when that fails. */
    public long getMusicDurationInMS(String path) {
        TRTCCloud.record("getMusicDurationInMS", path);
        // Only a WAV header is read here, so an MP3 or any other format the SDK can play gives -1.
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            if (file.readInt() != 0x52494646 || file.skipBytes(4) != 4 || file.readInt() != 0x57415645) {
                return -1; // not "RIFF" ... "WAVE"
            }
            long byteRate = 0;
            while (true) {
                int chunk = file.readInt();
                long size = Integer.reverseBytes(file.readInt()) & 0xffffffffL;
                long next = file.getFilePointer() + size + (size & 1);
                if (chunk == 0x666d7420) { // "fmt "
                    file.skipBytes(8);
                    byteRate = Integer.reverseBytes(file.readInt()) & 0xffffffffL;
                } else if (chunk == 0x64617461) { // "data"
                    return byteRate > 0 ? size * 1000 / byteRate : -1;
                }
                file.seek(next);
            }
        } catch (Exception e) {
            return -1;
        }
    }
}
