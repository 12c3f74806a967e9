// Stand-in for the LINE SDK (com.linecorp.linesdk, not served): the parameters of a LINE login request.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.List;

public class LineAuthenticationParams {
    final List<Scope> scopes;

    LineAuthenticationParams(Builder builder) {
        this.scopes = builder.scopes;
    }

    public static class Builder {
        List<Scope> scopes;

        public Builder scopes(List<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(this);
        }
    }
}
