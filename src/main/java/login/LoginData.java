/*
 * Maps the SDK server's login JSON into a plain object tree: LoginData holds a Login with the
 * token and an optional Member, which holds an optional Agreement listing GDPR codes. fromJson is
 * the only builder; fields are filled once and then read through getters, except Member.id and
 * Agreement.gdpr, which are public.
 */
package login;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the SDK server's login: the session token and the member.
 */
public class LoginData {
    private Login login;

    public Login getLogin() {
        return login;
    }

    /**
     * Reads the "login" object of the answer.
     */
    public static LoginData fromJson(JSONObject json) {
        // Login is always created, so getLogin never returns null; a missing token reads as an
        // empty string through optString.
        LoginData data = new LoginData();
        data.login = new Login();
        data.login.token = json.optString("token");
        JSONObject member = json.optJSONObject("member");
        if (member != null) {
            data.login.member = new Member();
            data.login.member.id = member.optString("id");
            JSONObject agreement = member.optJSONObject("agreement");
            if (agreement != null) {
                data.login.member.agreement = new Agreement();
                JSONArray gdpr = agreement.optJSONArray("gdpr");
                // A missing member, agreement or gdpr array leaves that field null rather than
                // empty, so callers must check each level.
                if (gdpr != null) {
                    data.login.member.agreement.gdpr = new ArrayList<>();
                    for (int i = 0; i < gdpr.length(); i++) {
                        data.login.member.agreement.gdpr.add(gdpr.optString(i));
                    }
                }
            }
        }
        return data;
    }

    public static class Login {
        private String token;
        private Member member;

        public String getToken() {
            return token;
        }

        public Member getMember() {
            return member;
        }
    }

    public static class Member {
        /** The global id: base64 of "Member:&lt;n&gt;". */
        public String id;
        private Agreement agreement;

        public Agreement getAgreement() {
            return agreement;
        }
    }

    public static class Agreement {
        public List<String> gdpr;
    }
}
