package com.cn.solvetec.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cn.solvetec.UI.ControlGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class UiAnalyzerTest {

    @Test
    public void pagesAreStoredByNameWithTheirNodesAndAnotherRootIsRefused() throws IOException {
        PageContainer.pages.clear();
        assertTrue(new UiAnalyzer().analyze("<solvetec>\n<Page name=\"Bank\" title=\"a\"><grid name=\"main\"><icon id=\"1001\"/></grid></Page>\n"
                + "<config name=\"cfg\"/><Page name=\"More\"/><Page name=\"Bank\" title=\"b\"/></solvetec>"));
        assertEquals(2, PageContainer.pages.size());
        assertEquals("b", ((ControlGroup) PageContainer.pages.get("Bank")).getData().getAttribute("title"));
        PageNode first = ((ControlGroup) PageContainer.currentPage).getData();
        assertEquals("1001", first.getChild(0).getChild(0).getAttribute("id"));
        assertEquals("cfg", ((ControlGroup) PageContainer.lastPage).getName());

        PageContainer.pages.clear();
        assertFalse(new UiAnalyzer().analyze("<bank><Page name=\"X\"/></bank>"));
        assertTrue(PageContainer.pages.isEmpty());
        try {
            new UiAnalyzer().analyze("<");
            fail();
        } catch (IOException e) {
            assertEquals("界面配置文件解析失败", e.getMessage());
        }
    }
}
