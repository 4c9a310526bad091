package com.tormevo.sanctuary.lm.launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A reasonably general purpose console-based menu class
 */
public class Menu {

    /**
     * execute returns EXIT to leave run, or REMOVE to drop the chosen item before the menu is
     * redrawn. KEEP, or any other value, just redraws the menu.
     */
    public interface MenuAction {

        public static final int EXIT = 0;

        public static final int KEEP = 1;

        public static final int REMOVE = 2;

        public abstract int execute(Object data);
    }

    /**
     * An item with a null label is never printed; its action runs every time the menu is drawn, so
     * it must have an action. A labelled item without an action prints as plain text and cannot be
     * chosen.
     */
    public class MenuItem {

        private String label;

        private MenuAction action;

        private Object data;

        public MenuItem(String label) {
            this(label, null);
        }

        public MenuItem(String label, MenuAction action) {
            this(label, action, null);
        }

        public MenuItem(String label, MenuAction action, Object data) {
            this.label = label;
            this.action = action;
            this.data = data;
        }

    }

    private String prompt;

    private String title;

    private ArrayList items;

    public Menu(String title) {
        this(title, null);
    }

    public Menu(String title, String prompt) {
        this.title = title;
        this.prompt = prompt;
        this.items = new ArrayList();
    }

    public MenuItem addItem(MenuItem item) {
        items.add(item);
        return item;
    }

    public MenuItem addItem(String label) {
        return addItem(new MenuItem(label));
    }

    public MenuItem addItem(String label, MenuAction action) {
        return addItem(new MenuItem(label, action));
    }

    public MenuItem addItem(String label, MenuAction action, Object data) {
        return addItem(new MenuItem(label, action, data));
    }

    public MenuItem[] addItems(String[] labels) {
        ArrayList added = new ArrayList();
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                added.add(addItem(labels[i]));
            }
        }
        return (MenuItem[]) added.toArray(new MenuItem[added.size()]);
    }

    public boolean removeItem(MenuItem item) {
        return items.remove(item);
    }

    /**
     * title must not be null. An empty title prints only a blank line. "Menu" gets four '=' above
     * it and four '-' below it.
     */
    private void printTitle() {
        int length = title.length();
        if (length > 0) {
            char[] eqChars = new char[length];
            char[] dashChars = new char[length];
            for (int i = 0; i < length; ++i) {
                eqChars[i] = '=';
                dashChars[i] = '-';
            }
            System.out.println();
            System.out.println(eqChars);
            System.out.println(title);
            System.out.println(dashChars);
        }
        System.out.println();
    }

    /**
     * The default prompt depends on whether anything is selectable. The blank line before it
     * depends on all items, including unlabelled ones.
     */
    private void printPrompt(ArrayList list) {
        String myPrompt = prompt;
        if (myPrompt == null) {
            if (list.size() > 0) {
                myPrompt = Messages.getString("SelectPrompt");
            } else {
                myPrompt = Messages.getString("ContinuePrompt");
            }
        }
        if (items.size() > 0) {
            System.out.println();
        }
        System.out.print(myPrompt);
    }

    private MenuItem[] showMenu() {
        ArrayList selectable = new ArrayList();
        printTitle();
        for (Iterator iter = items.iterator(); iter.hasNext();) {
            MenuItem item = (MenuItem) iter.next();
            String prefix = "";
            if (item.label == null) {
                item.action.execute(item.data);
                continue;
            } else if (item.action != null) {
                selectable.add(item);
                // Numbers count only selectable items. Text, action, action therefore print as
                // text, [1], [2].
                int index = selectable.size();
                prefix = "[" + index + "] ";
            }
            System.out.println(prefix + item.label);
        }
        printPrompt(selectable);
        return (MenuItem[]) selectable.toArray(new MenuItem[selectable.size()]);
    }

    public void run() {

        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        int choice = 0;
        int code = 1;

        do {
            MenuItem[] itemArray = showMenu();
            String resp = null;
            try {
                resp = br.readLine();
            } catch (IOException e) {
                // continue jumps to the while test, where code still holds a non-EXIT value, so
                // the menu is shown again.
                continue;
            }

            // With nothing selectable, the menu is shown once, waits for one line, and returns.
            if (itemArray.length == 0) {
                break;
            }

            // end of input
            if (resp == null) {
                break;
            }

            try {
                choice = Integer.parseInt(resp);
            } catch (NumberFormatException e) {
                continue;
            }

            // Choices are 1-based. Non-numeric and out-of-range replies redraw the menu.
            if (choice <= 0 || choice > itemArray.length) {
                continue;
            }

            int index = choice - 1;
            code = itemArray[index].action.execute(itemArray[index].data);
            // Removal happens after execute, so the action runs while its item is still listed.
            if (code == MenuAction.REMOVE) {
                removeItem(itemArray[index]);
            }

        } while (code != MenuAction.EXIT);
    }
}
