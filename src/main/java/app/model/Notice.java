/*
 * Type returned by ApiResult.getNotice; ApiResult.parse never assigns one.
 */
package app.model;

public class Notice {
    public Notice() {}

    public String getText() {
        throw null;
    }

    public void show() {
    }
}
