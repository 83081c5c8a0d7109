/*
 * Stand-in for com.hj.push.PushMessage (an outside push library no registry serves): one pushed message. The app
 * only logs it, and the stand-in has no push service that would deliver one, so it has no members.
 */
package com.hj.push;

public class PushMessage {
}
