/*
 * Empty class with no fields or methods; instances carry only their type.
 */
package com.garsalin.certificates.photo.loginAndVip.model;

public class UserEvent {
}
