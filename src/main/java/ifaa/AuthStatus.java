/*
 * Enumerates ten states: three STATUS_ constants for ongoing input and seven RESULT_ outcomes.
 */
package ifaa;

public enum AuthStatus {
    //其里面的枚举对象必须使用 , 隔开，结尾须是 ;.
    STATUS_WAITING_FOR_INPUT,  // 等待输入
    STATUS_INPUTTING,  // 正在输入
    STATUS_NO_MATCH,  // 验证不匹配
    RESULT_CANCELED,
    RESULT_TIMEOUT,
    RESULT_SYSTEMBLOCK,
    RESULT_FAIL,
    RESULT_SUCCESS,
    RESULT_COMPLETED,
    RESULT_FALLBACK
}
