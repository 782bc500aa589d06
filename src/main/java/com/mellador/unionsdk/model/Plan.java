package com.mellador.unionsdk.model;

/**
 * Declares no fields or methods, so an instance carries no data.
 */
public class Plan {
}
