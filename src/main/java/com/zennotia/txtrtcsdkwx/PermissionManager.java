/*
 * Checks four runtime permissions (camera, microphone, external storage write and read) for an
 * Activity and reports the outcome through one callback. requestPermissions collects the ones not
 * yet granted. If none are missing, or the activity is null, it reports success at once; otherwise
 * it stores the listener and asks the system with a fixed request code. The host must forward the
 * Activity's permission result to onRequestPermissionsResult, which reports failure with a message
 * for the first denied permission, or success when every returned result is granted. The listener
 * lives in the shared singleton, so a later request replaces it.
 */
package com.zennotia.txtrtcsdkwx;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    /**
     * Created on the first getInstance call, using double-checked locking on the class.
     */
    private static PermissionManager instance;
    /**
     * Listener of the latest request that actually went to the system; it is read when the result
     * arrives.
     */
    private OnPermissionListener mPermissionListener;
    /**
     * Tag on the system request; onRequestPermissionsResult ignores results carrying any other
     * code.
     */
    private static final int PERMISSION_REQ_ID = 32;

    private PermissionManager() {

    }

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Example: if camera and microphone are already granted but storage is not, list holds the two
     * storage permissions and only those are requested.
     */
    public void requestPermissions(Activity activity, OnPermissionListener permissionlistener) {
        if (activity != null) {
            List<String> list = new ArrayList<>();

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            /*
             * 若list为空，后续无需向用户申请权限。若list不为空，则list包含被禁止的权限，需要向用户申请开启。
             */
            if (list.size() > 0) {
                // Stored only when a system request goes out, because the answer comes later
                // through onRequestPermissionsResult.
                mPermissionListener = permissionlistener;
                ActivityCompat.requestPermissions(activity, list.toArray(new String[0]), PERMISSION_REQ_ID);
                return;
            }
        }
        // Reached with an empty list or a null activity, so success is reported synchronously with
        // an empty message.
        if (permissionlistener != null) {
            permissionlistener.onCompleted(true, "");
        }
    }

    /**
     * The loop stops at the first result that is not granted, so at most one failure is reported;
     * e.g. results granted, denied, denied for camera, microphone, storage give only the
     * microphone message.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean allGranted = true;
        if (requestCode == PERMISSION_REQ_ID) {
            if (grantResults != null && grantResults.length > 0) {
                int i = 0;
                do {
                    if (i >= grantResults.length) {
                        break;
                    }
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (mPermissionListener != null) {
                            mPermissionListener.onCompleted(false, getPermissionMsg(permissions[i]));
                        }
                        allGranted = false;
                        break;
                    }
                    i++;
                } while (true);
                if (allGranted && mPermissionListener != null) {
                    mPermissionListener.onCompleted(true, "");
                }
            }
        }
    }

    public interface OnPermissionListener {
        void onCompleted(boolean result, String msg);
    }

    /**
     * Maps each of the four requested permissions to a user-facing message; any other name gives
     * an empty string.
     */
    private String getPermissionMsg(String permission) {
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            return "存储卡写权限被禁止啦！";
        else if (permission.equals(Manifest.permission.CAMERA))
            return "相机权限被禁止啦！";
        else if (permission.equals(Manifest.permission.RECORD_AUDIO))
            return "麦克风权限被禁止啦！";
        else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
            return "存储卡读权限被禁止啦！";
        return "";
    }
}
