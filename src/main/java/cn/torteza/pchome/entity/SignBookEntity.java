package cn.torteza.pchome.entity;

/**
 * Sign-in state: signcount days signed, issign 1 when signed today, signcoin coins one sign-in gives.
 */
public class SignBookEntity {
    private int signcount;
    /**
     * This is an int flag, not a boolean: compare it with 1 to test today's sign-in.
     */
    private int issign;
    private int signcoin;

    public int getSigncount() {
        return signcount;
    }

    public int getIssign() {
        return issign;
    }

    public int getSigncoin() {
        return signcoin;
    }
}
