/*
 * Keeps one process-wide pair of undo and redo stacks of named, categorized entries. Recording
 * pushes onto the undo stack and empties the redo stack; undo and redo move the top entry between
 * the stacks and do nothing when the source stack is empty. collectCategories maps each undo
 * entry's category label to a key and adds new keys to a list that is kept across calls.
 */
package com.torvevan.modfuts.crop;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * <b>功  能：</b>编辑历史
 */
public class EditHistory {

    public static class HistoryItem {
        public String name;
        public String category;

        public HistoryItem(String name, String category) {
            this.name = name;
            this.category = category;
        }
    }

    private static EditHistory INSTANCE = new EditHistory();

    private final Stack<HistoryItem> undoStack = new Stack<HistoryItem>();
    private final Stack<HistoryItem> redoStack = new Stack<HistoryItem>();

    /**
     * Keys are only ever added here, so the list grows across calls and holds each key once.
     */
    private List<String> categories = new ArrayList<String>();

    private EditHistory() {
    }

    public static EditHistory getInstance() {
        return INSTANCE;
    }

    private void onCategoryAdded(String category) {
    }

    /**
     * Null, empty and unrecognized labels all map to null, and the caller skips them.
     */
    private String categoryOf(String category) {
        if (TextUtils.isEmpty(category)) {
            return null;
        } else {
            switch (category) {
                case "装饰":
                    return "decorate";
                case "相框":
                    return "frame";
                case "美容":
                    return "beautify";
                case "编辑":
                    return "edit";
                case "特效":
                    return "effect";
            }
        }

        return null;
    }

    /**
     * The lower-case result is thrown away, so the name is stored as given, and a null name
     * throws. Recording clears the redo stack.
     */
    public void recordItem(HistoryItem item) {
        item.name.toLowerCase();
        undoStack.push(item);
        redoStack.clear();
    }

    public void undo() {
        if (!undoStack.isEmpty()) {
            redoStack.push(undoStack.pop());
        }
    }

    public void redo() {
        if (!redoStack.isEmpty()) {
            undoStack.push(redoStack.pop());
        }
    }

    public void collectCategories() {
        if (!undoStack.isEmpty()) {
            // A Stack iterates from bottom to top, so entries are visited oldest first.
            Iterator<HistoryItem> iterator = undoStack.iterator();
            StringBuilder sb = new StringBuilder();

            while (iterator.hasNext()) {
                HistoryItem item = iterator.next();
                sb.append(item.name);
                // The separator goes only between names, giving "a|b|c" for three entries.
                if (iterator.hasNext()) {
                    sb.append("|");
                }

                String category = categoryOf(item.category);
                if (category != null && !categories.contains(category)) {
                    categories.add(category);
                }
            }

            sb.toString();
            // Every collected key is reported, including keys added by earlier calls.
            for (int i = 0; i < categories.size(); i++) {
                onCategoryAdded(categories.get(i));
            }
        }
    }
}
