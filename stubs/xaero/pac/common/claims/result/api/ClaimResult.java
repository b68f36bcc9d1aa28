// Stand-in for Open Parties and Claims' ClaimResult: how a claim or forceload attempt went.
package xaero.pac.common.claims.result.api;

public class ClaimResult<C> {
    private final Type resultType;

    public ClaimResult(Type resultType) {
        this.resultType = resultType;
    }

    public Type getResultType() {
        return resultType;
    }

    public enum Type {
        SUCCESSFUL_CLAIM(true),
        SUCCESSFUL_FORCELOAD(true),
        ALREADY_CLAIMED(false),
        NOT_CLAIMED_BY_USER(false),
        FORCELOAD_LIMIT_REACHED(false),
        UNCLAIMABLE_DIMENSION(false);

        public final boolean success;

        Type(boolean success) {
            this.success = success;
        }
    }
}
