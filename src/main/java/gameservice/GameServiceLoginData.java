/*
 * Builds a Login from the gameServiceLogin JSON. The Login is always present, while a Member
 * appears only when the answer has a member object.
 */
package gameservice;

import org.json.JSONObject;

/**
 * Answer of the SDK server's game-service login: the session token, the login type and the member.
 */
public class GameServiceLoginData {
    private Login login;

    public Login getLogin() {
        return login;
    }

    /**
     * Reads the "gameServiceLogin" object of the answer.
     */
    public static GameServiceLoginData fromJson(JSONObject json) {
        GameServiceLoginData data = new GameServiceLoginData();
        data.login = new Login();
        // token and loginType become "" when missing, so check for emptiness rather than null.
        data.login.token = json.optString("token");
        data.login.loginType = json.optString("loginType");
        JSONObject member = json.optJSONObject("member");
        if (member != null) {
            data.login.member = new Member();
            // Only the member's id is read; other member fields are dropped.
            data.login.member.id = member.optString("id");
        }
        return data;
    }

    public static class Login {
        public String token;
        public String loginType;
        private Member member;

        public Member getMember() {
            return member;
        }
    }

    public static class Member {
        /** The global id: base64 of "Member:&lt;n&gt;". */
        public String id;
    }
}
