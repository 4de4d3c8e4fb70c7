package com.tencent.liteav.liveroom.model;

/** Stand-in for TRTCLiveRoom's data classes (stubs/): public fields that fastjson maps and serialises. */
public class TRTCLiveRoomDef {
    /** Login options mapped from JS; the replacement needs none. */
    public static class TRTCLiveRoomConfig {
    }

    public static class TRTCCreateRoomParam {
        public String roomName;
        public String coverUrl;
    }

    /** roomStatus: 1 one anchor, 2 several anchors, 3 in PK. */
    public static class TRTCLiveRoomInfo {
        public int roomId;
        public String roomName;
        public String coverUrl;
        public String ownerId;
        public String ownerName;
        public String streamUrl;
        public int memberCount;
        public int roomStatus;
    }

    public static class TRTCLiveUserInfo {
        public String userId;
        public String userName;
        public String avatarUrl;
        public String streamId;
    }
}
