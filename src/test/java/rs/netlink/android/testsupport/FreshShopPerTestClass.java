package rs.netlink.android.testsupport;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire listener: each test class starts against a fresh shop server stand-in, so what one class
 * bought, voted or registered cannot change what another class sees.
 */
public class FreshShopPerTestClass extends RunListener {

    private String currentClass;

    @Override
    public void testStarted(Description description) {
        String testClass = description.getClassName();
        if (testClass.equals(currentClass)) return;
        currentClass = testClass;
        ShopServerProcess.restart();
    }
}
