/*
 * Interface that adds no members, so implementers meet only BaseSession's contract.
 */
package com.bravirel.jbuddy.service;

import com.bravirel.jbuddy.BaseSession;

public interface Session extends BaseSession {

}
