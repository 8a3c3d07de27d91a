package exceptions;

import runtime.Checks;

public final class ChainedException extends Exception{

    public ChainedException(String msg, Exception parent) {
        super(msg,parent);
        // Message and cause are both required; the checks must run after super().
        Checks.requireParameter(msg, "msg");
        Checks.requireParameter(parent, "parent");
    }

}
