/*
 * Stand-in for com.hj.push.PushListener (an outside push library no registry serves): the push events the app
 * listens to; pushWay says which push channel reported it (0 for the stand-in).
 */
package com.hj.push;

public interface PushListener {
    void onTokenReceived(String token, int pushWay);

    void onTopicSubscribed(String topic, int pushWay);

    void onTopicUnsubscribed(String topic, int pushWay);

    void onAliasSet(String alias, int pushWay);

    void onAliasUnset(String alias, int pushWay);

    void onMessageArrived(PushMessage message);

    void onMessageClicked(PushMessage message);
}
