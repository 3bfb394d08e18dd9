package org.ta.easy.queries.api.utils;

/**
 * Why a request to the company's server failed.
 */
public enum ServerFails {
    /** The server could not be reached. */
    NO_CONNECTION,
    /** The server answered with something that could not be read. */
    BAD_ANSWER
}
