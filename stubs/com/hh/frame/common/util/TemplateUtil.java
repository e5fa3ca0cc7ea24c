/*
 * Stand-in for the maker's common library (com.hh.frame.common), which no registry serves:
 * only the members that this project calls.
 */
package com.hh.frame.common.util;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * 渲染类路径下的Velocity模板
 */
public class TemplateUtil {
	private static final VelocityEngine ENGINE = new VelocityEngine();

	static {
		ENGINE.setProperty("resource.loaders", "class");
		ENGINE.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
		ENGINE.init();
	}

	/**
	 * 用变量渲染模板
	 * 
	 * @param map
	 *            模板变量
	 * @param path
	 *            模板在类路径下的路径
	 * @return 渲染结果
	 * @throws IOException
	 */
	public static String varMap2Str(Map<String, Object> map, String path) throws IOException {
		StringWriter writer = new StringWriter();
		ENGINE.getTemplate(path, "UTF-8").merge(new VelocityContext(map), writer);
		return writer.toString();
	}
}
