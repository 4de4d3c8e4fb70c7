package com.tencent.liteav.beauty;

import android.graphics.Bitmap;

import com.tencent.trtc.TRTCCloud;

/** Stand-in for the TRTC SDK's TXBeautyManager (stubs/): each setting is only recorded, through TRTCCloud's call record. */
public class TXBeautyManager {
    public void setBeautyStyle(int v) { TRTCCloud.record("setBeautyStyle", v); }
    public void setBeautyLevel(int v) { TRTCCloud.record("setBeautyLevel", v); }
    public void setWhitenessLevel(int v) { TRTCCloud.record("setWhitenessLevel", v); }
    public void setRuddyLevel(int v) { TRTCCloud.record("setRuddyLevel", v); }
    public void setEyeScaleLevel(int v) { TRTCCloud.record("setEyeScaleLevel", v); }
    public void setFaceSlimLevel(int v) { TRTCCloud.record("setFaceSlimLevel", v); }
    public void setFaceVLevel(int v) { TRTCCloud.record("setFaceVLevel", v); }
    public void setChinLevel(int v) { TRTCCloud.record("setChinLevel", v); }
    public void setFaceShortLevel(int v) { TRTCCloud.record("setFaceShortLevel", v); }
    public void setNoseSlimLevel(int v) { TRTCCloud.record("setNoseSlimLevel", v); }
    public void setEyeLightenLevel(int v) { TRTCCloud.record("setEyeLightenLevel", v); }
    public void setToothWhitenLevel(int v) { TRTCCloud.record("setToothWhitenLevel", v); }
    public void setWrinkleRemoveLevel(int v) { TRTCCloud.record("setWrinkleRemoveLevel", v); }
    public void setPounchRemoveLevel(int v) { TRTCCloud.record("setPounchRemoveLevel", v); }
    public void setSmileLinesRemoveLevel(int v) { TRTCCloud.record("setSmileLinesRemoveLevel", v); }
    public void setForeheadLevel(int v) { TRTCCloud.record("setForeheadLevel", v); }
    public void setEyeDistanceLevel(int v) { TRTCCloud.record("setEyeDistanceLevel", v); }
    public void setEyeAngleLevel(int v) { TRTCCloud.record("setEyeAngleLevel", v); }
    public void setMouthShapeLevel(int v) { TRTCCloud.record("setMouthShapeLevel", v); }
    public void setNoseWingLevel(int v) { TRTCCloud.record("setNoseWingLevel", v); }
    public void setNosePositionLevel(int v) { TRTCCloud.record("setNosePositionLevel", v); }
    public void setLipsThicknessLevel(int v) { TRTCCloud.record("setLipsThicknessLevel", v); }
    public void setFaceBeautyLevel(int v) { TRTCCloud.record("setFaceBeautyLevel", v); }
    public void setFilter(Bitmap v) { TRTCCloud.record("setFilter", v); }
    public void setFilterStrength(float v) { TRTCCloud.record("setFilterStrength", v); }
    public void setGreenScreenFile(String v) { TRTCCloud.record("setGreenScreenFile", v); }
    public void enableSharpnessEnhancement(boolean v) { TRTCCloud.record("enableSharpnessEnhancement", v); }
    public void setMotionTmpl(String v) { TRTCCloud.record("setMotionTmpl", v); }
    public void setMotionMute(boolean v) { TRTCCloud.record("setMotionMute", v); }
}
