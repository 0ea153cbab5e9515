package quadatro.model;

/**
 * Something the user can pick as a favourite (a sport or a team).
 */
public interface IGIFavoriteItemInterface {
    String name();
}
