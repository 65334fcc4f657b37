// Stand-in for the AT Internet tracker: told when a configuration has been applied.
package com.atinternet.tracker;

public interface SetConfigCallback {

    void setConfigEnd();
}
