package com.quamedex.recorder.view.fragment;

import static org.junit.Assert.assertTrue;

import com.quamedex.recorder.bean.FileBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The order of the file list: newest first.
 */
public class FileListOrderTest {

    /**
     * Files often share a time (a snapshot names its front and rear photos alike). A comparator
     * that breaks its contract on equal times makes the sort throw on a list like this one.
     */
    @Test
    public void filesWithEqualTimesSortNewestFirst() {
        List<FileBean> files = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            FileBean file = new FileBean();
            file.dayTime = 1714550400000L + (i * 2 % 3) * 60000L;
            files.add(file);
        }
        Collections.sort(files, new FileListFragment.ComparatorValues());
        for (int i = 1; i < files.size(); i++) {
            assertTrue(files.get(i - 1).dayTime >= files.get(i).dayTime);
        }
    }
}
