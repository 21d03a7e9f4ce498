package app.daldeto.httpService;

/**
 * The Class R.
 */
public final class R {
}
