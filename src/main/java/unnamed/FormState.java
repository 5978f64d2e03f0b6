package unnamed;

/** The screen the reply form (17) returns to once the reply is sent. */
final class FormState {
    static int returnScreen;
}
