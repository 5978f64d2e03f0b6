package unnamed;

/** The comment screen 43 shows, and how: 0 someone else's, 1 one's own. */
final class NavigationTarget {
    static CommentItem comment;
    static int mode;
}
