package unnamed;

/**
 * Something shown to the user under a name (a user, with a friend's alias before the nickname).
 */
public interface DisplayNameable {
    String getDisplayName();
}
