/*
 * Type returned by ApiResult.getMeta; ApiResult.parse never assigns one.
 */
package app.model;

public class RawPayload {
    public String getMessage() {
        throw null;
    }

    public String getDetail() {
        throw null;
    }
}
