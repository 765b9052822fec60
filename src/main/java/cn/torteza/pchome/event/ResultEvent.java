/*
 * An event that carries an outcome from the ResultType set and an optional message; the
 * one-argument constructor leaves the message as an empty string rather than null.
 */
package cn.torteza.pchome.event;

public class ResultEvent extends Event {
    public enum ResultType {
        LoginSuccess, Cancel, Failure,ShareSuccess
    }

    private ResultType type;
    private String message = "";

    public ResultEvent(ResultType type) {
        this.type = type;
    }

    public ResultEvent(ResultType type, String message) {
        this.type = type;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public ResultType getType() {
        return type;
    }
}
