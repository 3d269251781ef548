/*
 * Pairs an ErrorCode result with a message; only the result is readable, through getResult.
 */
package ifaa;

public class AuthInfo {

    private ErrorCode result;
    private String message;

    public AuthInfo(ErrorCode result, String message){
        this.result = result;
        this.message = message;
    }

    public ErrorCode getResult() {
        return result;
    }

}
