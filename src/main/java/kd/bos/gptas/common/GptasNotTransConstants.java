package kd.bos.gptas.common;

/**
 * 常量类
 *
 */
public class GptasNotTransConstants {

}
