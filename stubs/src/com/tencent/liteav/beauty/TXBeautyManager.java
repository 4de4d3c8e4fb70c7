/*
 * Beauty settings that change no image: each setter only stores its arguments in TRTCCloud's call
 * record, where TRTCCloud.lastCall reads back the latest call of that name, whereas the SDK's
 * manager applies them to the captured video.
 */
package com.tencent.liteav.beauty;

import android.graphics.Bitmap;

import com.tencent.trtc.TRTCCloud;

/** Stand-in for the TRTC SDK's TXBeautyManager (stubs/): each setting is only recorded, through TRTCCloud's call record. */
public class TXBeautyManager {
    public void setBeautyStyle(int style) { TRTCCloud.record("setBeautyStyle", style); }
    public void setBeautyLevel(int level) { TRTCCloud.record("setBeautyLevel", level); }
    public void setWhitenessLevel(int level) { TRTCCloud.record("setWhitenessLevel", level); }
    public void setRuddyLevel(int level) { TRTCCloud.record("setRuddyLevel", level); }
    public void setEyeScaleLevel(int level) { TRTCCloud.record("setEyeScaleLevel", level); }
    public void setFaceSlimLevel(int level) { TRTCCloud.record("setFaceSlimLevel", level); }
    public void setFaceVLevel(int level) { TRTCCloud.record("setFaceVLevel", level); }
    public void setChinLevel(int level) { TRTCCloud.record("setChinLevel", level); }
    public void setFaceShortLevel(int level) { TRTCCloud.record("setFaceShortLevel", level); }
    public void setNoseSlimLevel(int level) { TRTCCloud.record("setNoseSlimLevel", level); }
    public void setEyeLightenLevel(int level) { TRTCCloud.record("setEyeLightenLevel", level); }
    public void setToothWhitenLevel(int level) { TRTCCloud.record("setToothWhitenLevel", level); }
    public void setWrinkleRemoveLevel(int level) { TRTCCloud.record("setWrinkleRemoveLevel", level); }
    public void setPounchRemoveLevel(int level) { TRTCCloud.record("setPounchRemoveLevel", level); }
    public void setSmileLinesRemoveLevel(int level) { TRTCCloud.record("setSmileLinesRemoveLevel", level); }
    public void setForeheadLevel(int level) { TRTCCloud.record("setForeheadLevel", level); }
    public void setEyeDistanceLevel(int level) { TRTCCloud.record("setEyeDistanceLevel", level); }
    public void setEyeAngleLevel(int level) { TRTCCloud.record("setEyeAngleLevel", level); }
    public void setMouthShapeLevel(int level) { TRTCCloud.record("setMouthShapeLevel", level); }
    public void setNoseWingLevel(int level) { TRTCCloud.record("setNoseWingLevel", level); }
    public void setNosePositionLevel(int level) { TRTCCloud.record("setNosePositionLevel", level); }
    public void setLipsThicknessLevel(int level) { TRTCCloud.record("setLipsThicknessLevel", level); }
    public void setFaceBeautyLevel(int level) { TRTCCloud.record("setFaceBeautyLevel", level); }
    public void setFilter(Bitmap image) { TRTCCloud.record("setFilter", image); }
    public void setFilterStrength(float strength) { TRTCCloud.record("setFilterStrength", strength); }
    public void setGreenScreenFile(String path) { TRTCCloud.record("setGreenScreenFile", path); }
    public void enableSharpnessEnhancement(boolean enable) { TRTCCloud.record("enableSharpnessEnhancement", enable); }
    public void setMotionTmpl(String templatePath) { TRTCCloud.record("setMotionTmpl", templatePath); }
    public void setMotionMute(boolean mute) { TRTCCloud.record("setMotionMute", mute); }
}
