package quadatro.support;

/**
 * Reports whether the item is in the wish list after an add or remove request.
 */
public interface WishListAPICallback {
    void onWishListResponse(boolean isInWishList);
}
