/*
 * Adds nothing to BaseDto, so status responses use only the members they inherit.
 */
package com.selbetia.pos.library.webservices.transferobjects;

public class StatusResponseDto extends BaseDto {
}
