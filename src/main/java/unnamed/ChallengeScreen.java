package unnamed;

/** The player that screen 32 challenges. */
final class ChallengeScreen {
    static String opponentId;
}
