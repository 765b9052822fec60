/*
 * Empty base type that ResultEvent and TabEvent extend; it carries no data of its own.
 */
package cn.torteza.pchome.event;

public class Event {
}
