package unnamed;

import java.io.IOException;

public final class InvalidDataException extends IOException {

    public InvalidDataException(String message) {
        super(message);
    }
}
