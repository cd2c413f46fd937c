/*
 * Mutable slot for passing one ApiRequest result from where it is set to where it is read.
 */
package app.model;

import app.request.ApiRequest;

public class ResultHolder {

    private ApiRequest result;

    public ApiRequest getResult() {
        return result;
    }

    public void setResult(ApiRequest result) {
        this.result = result;
    }
}
