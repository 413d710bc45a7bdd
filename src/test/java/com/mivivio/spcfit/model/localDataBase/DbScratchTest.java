package com.mivivio.spcfit.model.localDataBase;

import com.mivivio.spcfit.model.DataManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DbScratchTest {
    @Test
    public void show() {
        Person p = new Person("Ana", null, null, true, 70, 175, 70, 8000);
        p.save();
        DataManager.getInstance(RuntimeEnvironment.getApplication()).showDataBaseInfo();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.tag.equals("DATABASE") || item.tag.startsWith("DATABASE_")) System.out.println("LOG " + item.tag + ": " + item.msg);
    }
}
