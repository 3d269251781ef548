/*
 * Drives the one-tap login page's click events through LoginTestBase's sdk() and login() helpers:
 * a checkbox event sets the page's private checkboxChecked flag, a protocol event logs its name
 * and url, and the two page-leaving codes and release each end the login with the same failure
 * result.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import auth.LoginTestBase;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AuthPageConfiguratorTest extends LoginTestBase {

    @Test
    public void clickEventsKeepTheCheckboxLogTheProtocolAndLeaveThePage() throws Exception {
        AuthPageConfigurator page = login();
        sdk().click("700003", "{\"isChecked\":true}");
        // checkboxChecked is private, so it is read by reflection, and renaming the field breaks
        // this test.
        Field checked = AuthPageConfigurator.class.getDeclaredField("checkboxChecked");
        checked.setAccessible(true);
        assertTrue(checked.getBoolean(page));
        sdk().click("700004", "{\"name\":\"《隐私政策》\",\"url\":\"https://p\"}");
        assertTrue(ShadowLog.getLogsForTag("全屏竖屏样式").stream()
            .anyMatch(log -> log.msg.equals("点击协议，name: 《隐私政策》, url: https://p")));

        // switch, then back: each leaves the page, which the user leaving ends with 700000
        for (String code : new String[] {"700001", "700000"}) {
            sdk().click(code, null);
            assertEquals("fail: 用户取消本机号码一键登录", result());
            // login() is called again after each exit so the next code acts on an open page.
            login();
        }
        // Releasing the manager while the page is open ends the login with the same failure as the
        // user leaving.
        manager.release();
        assertEquals("fail: 用户取消本机号码一键登录", result());
    }
}
