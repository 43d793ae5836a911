// Stand-in for the AwesomeValidation library, which no registry here serves: only what the app
// calls. BASIC style: each field that fails its rule gets the rule's error string.
package com.basgeekball.awesomevalidation;

import android.app.Activity;
import android.widget.EditText;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class AwesomeValidation {

    // By field: the activities add their rules on every validate, and a field's rule is the same each time.
    private final Map<Integer, Rule> rules = new LinkedHashMap<>();

    public AwesomeValidation(ValidationStyle style) {
    }

    public void addValidation(Activity activity, int viewId, String regex, int errMsgId) {
        addValidation(activity, viewId, Pattern.compile(regex), errMsgId);
    }

    public void addValidation(Activity activity, int viewId, Pattern pattern, int errMsgId) {
        rules.put(viewId, new Rule(activity, viewId, pattern, errMsgId));
    }

    /**
     * Matches every rule against its field's current text; returns whether all passed.
     */
    public boolean validate() {
        boolean valid = true;
        for (Rule rule : rules.values()) {
            EditText field = rule.activity.findViewById(rule.viewId);
            if (!rule.pattern.matcher(field.getText().toString()).matches()) {
                field.setError(rule.activity.getString(rule.errMsgId));
                valid = false;
            }
        }
        return valid;
    }

    private static class Rule {
        final Activity activity;
        final int viewId;
        final Pattern pattern;
        final int errMsgId;

        Rule(Activity activity, int viewId, Pattern pattern, int errMsgId) {
            this.activity = activity;
            this.viewId = viewId;
            this.pattern = pattern;
            this.errMsgId = errMsgId;
        }
    }
}
