package exceptions;

import runtime.Checks;

public final class NotFoundException extends Exception {

    public NotFoundException(String msg) {
        super(msg);
        // The null check must follow super(), which Java requires to come first.
        Checks.requireParameter(msg, "msg");
    }

}
