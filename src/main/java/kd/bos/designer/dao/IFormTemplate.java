/*
 * Marker interface with no members, implemented by BaseFormTemplate.
 */
package kd.bos.designer.dao;

public interface IFormTemplate {
}
