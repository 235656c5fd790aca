/*
 * Replacement for the platform SDK's friend codes, for the signed-in user. The stand-in server's
 * codes and owners are kept here in memory: a user who verifies another user's code takes that
 * user as owner and becomes one of that user's friends. Answers come at once.
 */
package net.talveren.asdk.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.talveren.asdk.core.Server;

import org.apache.http.HeaderIterator;

public class FriendCode {

    public interface Listener {
        void onFailure(int statusCode, HeaderIterator headers, String errorMessage);
    }

    public interface CodeListener extends Listener {
        void onSuccess(Code element);
    }

    public interface EntryListGetListener extends Listener {
        void onSuccess(int startIndex, int count, int totalResults, Data[] entry);
    }

    public interface OwnerGetListener extends Listener {
        void onSuccess(Data owner);
    }

    public interface SuccessListener extends Listener {
        void onSuccess();
    }

    public static class Code {
        private String code;
        private String expireTime;

        Code(String code, String expireTime) {
            this.code = code;
            this.expireTime = expireTime;
        }

        public String getCode() {
            return code;
        }

        public String getExpireTime() {
            return expireTime;
        }
    }

    public static class Data {
        private String userId;

        Data(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    /** Each user's code, by user id. */
    private static Map<String, Code> codes = new HashMap<String, Code>();
    /** For each user who verified a code, the id of the code's owner. */
    private static Map<String, String> owners = new LinkedHashMap<String, String>();

    /**
     * The signed-in user, or null after a failure has been reported.
     */
    private static GreeUser me(Listener listener) {
        GreeUser user = GreePlatform.getLocalUser();
        if (user == null) {
            listener.onFailure(401, null, "not signed in");
        }
        return user;
    }

    public static void requestCode(String expireTime, CodeListener listener) {
        GreeUser me = me(listener);
        if (me != null) {
            Code code = new Code(UUID.randomUUID().toString().substring(0, 8).toUpperCase(), expireTime);
            codes.put(me.getId(), code);
            listener.onSuccess(code);
        }
    }

    public static void loadCode(CodeListener listener) {
        GreeUser me = me(listener);
        if (me == null) {
            return;
        }
        Code code = codes.get(me.getId());
        if (code == null) {
            listener.onFailure(404, null, "code not found");
        } else {
            listener.onSuccess(code);
        }
    }

    public static void deleteCode(SuccessListener listener) {
        GreeUser me = me(listener);
        if (me == null) {
            return;
        }
        if (codes.remove(me.getId()) == null) {
            listener.onFailure(404, null, "code not found");
        } else {
            listener.onSuccess();
        }
    }

    /**
     * Another user's code makes that user the signed-in user's owner. An unknown code, or one's
     * own, fails.
     */
    public static void verifyCode(String code, SuccessListener listener) {
        GreeUser me = me(listener);
        if (me == null) {
            return;
        }
        for (Map.Entry<String, Code> entry : codes.entrySet()) {
            GreeUser owner = Server.users.get(entry.getKey());
            if (entry.getValue().getCode().equals(code) && owner != null && owner != me) {
                owners.put(me.getId(), owner.getId());
                if (!owner.friends.contains(me)) {
                    owner.friends.add(me);
                }
                listener.onSuccess();
                return;
            }
        }
        listener.onFailure(400, null, "invalid code");
    }

    public static void loadOwner(OwnerGetListener listener) {
        GreeUser me = me(listener);
        if (me == null) {
            return;
        }
        String owner = owners.get(me.getId());
        if (owner == null) {
            listener.onFailure(404, null, "owner not found");
        } else {
            listener.onSuccess(new Data(owner));
        }
    }

    /**
     * The users who verified the signed-in user's code, paged from the 1-based startIndex.
     */
    public static void loadFriends(int startIndex, int count, EntryListGetListener listener) {
        GreeUser me = me(listener);
        if (me == null) {
            return;
        }
        List<Data> all = new ArrayList<Data>();
        for (Map.Entry<String, String> entry : owners.entrySet()) {
            if (entry.getValue().equals(me.getId())) {
                all.add(new Data(entry.getKey()));
            }
        }
        Data[] page = Server.page(all, startIndex, count).toArray(new Data[0]);
        listener.onSuccess(startIndex, page.length, all.size(), page);
    }
}
