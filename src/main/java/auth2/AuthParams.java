package auth2;

/**
 * Extra parameters of a face authentication; the callers pass none.
 */
public class AuthParams {
}
