/*
 * Reads an XML theme file from disk with an XmlPullParser and builds the theme's camera, textures,
 * sprites, screens, meshes and materials, plus the scene's timing values. load walks the top-level
 * elements and hands each section to a parse method. All the parse methods share one parser
 * cursor: each one consumes tokens up to its own closing tag and returns control just past its
 * element. Screen nodes look up sprites and animations already stored in the fields, so those
 * sections must come earlier in the file. link must run after load: it uploads the parsed textures
 * to GL and attaches each sprite to its texture, and a call made before load marks the loader
 * linked with nothing to do.
 */
package hl.productor.theme;

import android.opengl.Matrix;
import android.util.Log;

import hl.productor.pass.AdditiveLayer;
import hl.productor.pass.ColorPass;
import hl.productor.pass.ImagePass;
import hl.productor.pass.MattePass;
import hl.productor.pass.MultiplyLayer;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keeps the parsed arrays in package fields. Each field stays null until its section is read, and
 * a section whose parser throws may leave it null.
 */
public class ThemeLoader {
	static String TAG = "ThemeData";
	
	/**
	 * Directory of the file given to load; texture file names are resolved against it.
	 */
	String baseDir = "";
	Camera2 camera = null;
	GlTexture[] textures = null;
	Sprite[] sprites = null;
	Screen[] screens = null;
	Animation2[] animations = null;
	Mesh[] meshes = null;
	Material2[] materials = null;

	/**
	 * Set by the first link call so that later calls return at once, even when that first call
	 * found no textures.
	 */
	boolean loaded = false;
	public float duration = 0.0f;
	/**
	 * These defaults hold only until a scene element is read; a scene element without frame_rate
	 * sets frameRate to 0, because getFloatAttr falls back to 0.
	 */
	public float frameRate = 60.0f;
	public int playMode = 0;

	/**
	 * Uploads every parsed texture first, then matches each sprite's textureId against the texture
	 * handles. If textures is null, both steps are skipped.
	 */
	public void link() {
		if (loaded)return;
		loaded = true;
		if (textures != null) {
			for (int i = 0, count = textures.length;i < count;++i) {
				textures[i].uploadToGl();
			}
		}
		if (sprites != null && textures != null) {
			for (int i = 0, count = sprites.length;i < count;++i) {
				Sprite sprite = sprites[i];
				// This loop reads textures.length, so sprites are resolved only when textures were
				// parsed.
				for (int j = 0, jcount = textures.length;j < jcount;++j) {
					// There is no break, so when several textures share a handle the last one in
					// the array wins; a sprite whose textureId matches none keeps whatever texture
					// it already had.
					if (sprite.textureId == textures[j].handle) {
						sprite.texture = textures[j];
					}
				}
			}
		}
	}
	
	/**
	 * Builds one material from the attributes of the current material start tag and picks a pass
	 * class by the shader name, ignoring case. An unknown shader name returns null, and
	 * parseMaterials still stores that null. A missing offset, scale or color attribute reaches
	 * parseFloats as an empty string, which throws NumberFormatException.
	 */
	Material2 parseMaterial(XmlPullParser parser) {
		Material2 material = null;
		String shader_name = getStringAttr(parser, "shader");
		if (shader_name.equalsIgnoreCase("texture")) {
			ColorPass material1 = new ColorPass();
			material1.layerType = LayerType.Texture;
			material1.textureId = getIntAttr(parser, "texture_id");
			// offset and scale need at least two values and only the first two are used; for
			// example, "0.5,0.25" sets x to 0.5 and y to 0.25.
			float [] offset = parseFloats(getStringAttr(parser, "offset"));
			material1.offset.x = offset[0];
			material1.offset.y = offset[1];
			float [] scale = parseFloats(getStringAttr(parser, "scale"));
			material1.scale.x = scale[0];
			material1.scale.y = scale[1];
			float [] color = parseFloats(getStringAttr(parser, "color"));
			material1.color = new Vector4(color);
			material = material1;
		} else if (shader_name.equalsIgnoreCase("blend_multiply")) {
			MultiplyLayer material1 = new MultiplyLayer();
			material1.layerType = LayerType.BlendMultiply;
			material1.textureId = getIntAttr(parser, "texture_id");
			float [] offset = parseFloats(getStringAttr(parser, "offset"));
			material1.offset.x = offset[0];
			material1.offset.y = offset[1];
			float [] scale = parseFloats(getStringAttr(parser, "scale"));
			material1.scale.x = scale[0];
			material1.scale.y = scale[1];
			float [] color = parseFloats(getStringAttr(parser, "color"));
			material1.color = new Vector4(color);
			material = material1;
		} else if (shader_name.equalsIgnoreCase("blend_additive")) {
			AdditiveLayer material1 = new AdditiveLayer();
			material1.layerType = LayerType.BlendAdditive;
			material1.textureId = getIntAttr(parser, "texture_id");
			float [] offset = parseFloats(getStringAttr(parser, "offset"));
			material1.offset.x = offset[0];
			material1.offset.y = offset[1];
			float [] scale = parseFloats(getStringAttr(parser, "scale"));
			material1.scale.x = scale[0];
			material1.scale.y = scale[1];
			float [] color = parseFloats(getStringAttr(parser, "color"));
			material1.color = new Vector4(color);
			material = material1;
		} else if (shader_name.equalsIgnoreCase("matte")) {
			MattePass material1 = new MattePass();
			material1.layerType = LayerType.Matte;
			material1.textureId = getIntAttr(parser, "texture_id");
			// mask_id becomes -1 when the attribute is absent.
			material1.matteIndex = getIntAttr(parser, "mask_id");
			float [] color = parseFloats(getStringAttr(parser, "color"));
			material1.color = new Vector4(color);
			material = material1;
		} else if (shader_name.equalsIgnoreCase("color")) {
			ImagePass material1 = new ImagePass();
			material1.layerType = LayerType.Matte;
			float [] color = parseFloats(getStringAttr(parser, "color"));
			material1.color = new Vector4(color);
			material = material1;
		}
		return material;
	}
	
	Material2[] parseMaterials(XmlPullParser parser) {
		Vector<Material2> matList = new Vector<Material2>();
		try {
			int type;
			// Scans forward from the materials start tag. The first exception ends the scan, and
			// the materials collected so far are kept.
			while ((type= parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					if (parser.getName().equals("material")) {
						Material2 material = parseMaterial(parser);
						matList.add(material);
					}
				} else if (type == XmlPullParser.END_TAG && parser.getName().equals("materials")) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Material2[] material = new Material2[matList.size()];
		matList.toArray(material);
		return material;
	}
	
	/**
	 * The counts are read before the cursor moves, because attributes belong only to the current
	 * mesh start tag. Parse errors are swallowed and the partly filled mesh is returned;
	 * parseMeshes then carries on from wherever the cursor stopped.
	 */
	Mesh parseMesh(XmlPullParser parser) {
		Mesh mesh = new Mesh();
		try {
			mesh.vertexCount = getIntAttr(parser, "vertex_count");
			mesh.triangleCount = getIntAttr(parser, "triangle_count");

			int type;
			while ((type= parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equalsIgnoreCase("vertices")) {
						// Steps onto the text inside the element, which getText returns as the
						// comma-separated list.
						parser.next();
						mesh.vertices = toFloatBuffer(parser.getText());
					} else if (name.equalsIgnoreCase("uvs")) {
						parser.next();
						mesh.uvs = toFloatBuffer(parser.getText());
					} else if (name.equalsIgnoreCase("triangles")) {
						parser.next();
						mesh.triangles = toIntBuffer(parser.getText());
					}
				} else if (type == XmlPullParser.END_TAG && parser.getName().equals("mesh")) {
					break;
				}
			}
		} catch (Exception e) {
		}
		return mesh;
	}
	
	Mesh[] parseMeshes(XmlPullParser parser) {
		Vector<Mesh> meshList = new Vector<Mesh>();
		try {
			int type;
			while ((type= parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					if (parser.getName().equals("mesh")) {
						Mesh mesh = parseMesh(parser);
						meshList.add(mesh);
					}
				} else if (type == XmlPullParser.END_TAG && parser.getName().equals("meshes")) {
					break;
				}
			}
		} catch (Exception e) {
		}
		Mesh[] mesh = new Mesh[meshList.size()];
		meshList.toArray(mesh);
		return mesh;
	}
	
	/**
	 * Builds a node and, by recursion, its child nodes from the current node start tag, and
	 * returns null if anything inside fails. Each recursive call consumes tokens through its own
	 * closing node tag, so the node end tag this loop meets belongs to this level.
	 */
	Node parseNode(XmlPullParser parser, Node parent) {
		Node node = new Node();
		node.parent = parent;
		node.name = getStringAttr(parser, "name");
		// animation is -1 when absent, which skips the lookup; the lookup also needs the
		// animations array to be filled in beforehand.
		int anim_id = getIntAttr(parser, "animation");
		Mat4 parentLocalMat = new Mat4();

		if (parent != null) {
			if (parent.localMatrix != null) {
				parentLocalMat = parent.localMatrix;
			}
		}

		Log.i(TAG, "Node:" + node.name);
		if (anim_id >= 0 && animations != null) {
			for (int i = 0, count = animations.length;i < count;++i) {
				if (animations[i].id == anim_id) {
					node.animation = animations[i];
					Log.i(TAG, "Have animation!" + anim_id);
					break;
				}
			}
		}
		Vector<Node> nodeList = new Vector<Node>();
		try {
			int type;
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("node")) {
						// Child recursion can return null on error, and that failure is passed up
						// so the whole screen is dropped.
						Node childNode = parseNode(parser, node);
						if (childNode == null) return null;
						nodeList.add(childNode);
					}

					if (name.equals("matrix")) {
						float localMat[] = new float[16];
						parser.next();
						String xmlStr = parser.getText();
						// rows are separated by ';', values by ','
						String[] txs = xmlStr.split(";");
						// Only the first four rows are joined. With fewer than four rows, txs[3]
						// throws and the catch returns null for this node.
						xmlStr = txs[0] + "," + txs[1] + "," + txs[2] + "," + txs[3];

						Log.i(TAG, "matrix:" + xmlStr);
						float matVal[] = parseFloats(xmlStr);
						// Any value count other than 16 leaves the node with no local matrix.
						if (matVal.length == 16) {
							for (int i = 0;i < 16;++i) {
								localMat[i] = 0;
							}
							localMat[0] = 1.0f;
							localMat[5] = 1.0f;
							localMat[10] = 1.0f;
							localMat[15] = 1.0f;
							float transMat[] = new float[16];
							// For example, "1,0,0,2;0,1,0,3;0,0,1,0;0,0,0,1" is read in row order,
							// with 2 and 3 at indices 3 and 7. transposeM moves them to indices 12
							// and 13, which is the column-major layout of android.opengl.Matrix.
							Matrix.transposeM(transMat, 0, matVal, 0);
							Mat4 nodeMat = new Mat4(transMat);
							node.localMatrix = nodeMat;
						}
						else
							node.localMatrix = null;
					}
					// Needs the sprites section parsed earlier in the file: if sprites is null,
					// reading its length throws and the node becomes null. An id with no matching
					// sprite leaves node.sprite as it was.
					if (name.equals("sprite")) {
						int sprite = getIntAttr(parser, "sprite");
						for (int i = 0;i < sprites.length;++i) {
							if (sprites[i].id == sprite) {
								node.sprite = sprites[i];
								break;
							}
						}
						float [] color = parseFloats(getStringAttr(parser, "color"));
						node.color = new Vector4(color);
						// start is 0 when the attribute is absent.
						node.startTime = getFloatAttr(parser, "start");
					}
				} else if (type == XmlPullParser.END_TAG && parser.getName().equals("node")) {
					break;
				}
			}
		} catch(Exception ex) {
			// Returning null here travels up through every enclosing parseNode to parseScreen,
			// which then drops the screen.
			Log.e(TAG, ex.getMessage());
			return null;
		}
		// A leaf node keeps children unset rather than getting an empty array.
		if (nodeList.size() > 0) {
			Node[] nodes = new Node[nodeList.size()];
			nodeList.toArray(nodes);
			node.children = nodes;
		}
		return node;
	}
	
	/**
	 * Maps the name attribute, ignoring case, to an animated property; an unrecognised name leaves
	 * Curve's default mode. The next event must be the element's text, a comma list of floats. Any
	 * failure returns null, and parseObject then skips that curve.
	 */
	Curve parseCurve(XmlPullParser parser) {
		Curve curve = new Curve();
		try {
			String name = getStringAttr(parser, "name");
			if (name.equalsIgnoreCase("position.x")) {
				curve.mode = AnimationProperty.PositionX;
			} else if (name.equalsIgnoreCase("position.y")) {
				curve.mode = AnimationProperty.PositionY;
			} else if (name.equalsIgnoreCase("position.z")) {
				curve.mode = AnimationProperty.PositionZ;
			} else if (name.equalsIgnoreCase("rotation.x")) {
				curve.mode = AnimationProperty.RotationX;
			} else if (name.equalsIgnoreCase("rotation.y")) {
				curve.mode = AnimationProperty.RotationY;
			} else if (name.equalsIgnoreCase("rotation.z")) {
				curve.mode = AnimationProperty.RotationZ;
			} else if (name.equalsIgnoreCase("rotation.w")) {
				curve.mode = AnimationProperty.RotationW;
			} else if (name.equalsIgnoreCase("scale.x")) {
				curve.mode = AnimationProperty.ScaleX;
			} else if (name.equalsIgnoreCase("scale.y")) {
				curve.mode = AnimationProperty.ScaleY;
			} else if (name.equalsIgnoreCase("scale.z")) {
				curve.mode = AnimationProperty.ScaleZ;
			} else if (name.equalsIgnoreCase("sprite_pos")) {
				curve.mode = AnimationProperty.SpritePosition;
			} else if (name.equalsIgnoreCase("color.r")) {
				curve.mode = AnimationProperty.ColorR;
			} else if (name.equalsIgnoreCase("color.g")) {
				curve.mode = AnimationProperty.ColorG;
			} else if (name.equalsIgnoreCase("color.b")) {
				curve.mode = AnimationProperty.ColorB;
			} else if (name.equalsIgnoreCase("color.a")) {
				curve.mode = AnimationProperty.ColorA;
			}

			parser.next();
			curve.values = parseFloats(parser.getText());
		} catch (Exception e) {
			return null;
		}
		return curve;
	}

	/**
	 * Attributes are read before the cursor moves. A missing material_id or mesh_id gives -1, and
	 * a type other than mesh leaves the object's default type.
	 */
	SceneObject parseObject(XmlPullParser parser) {
		Vector<Curve> curveList = new Vector<Curve>();
		SceneObject object = new SceneObject();
		object.name = getStringAttr(parser, "name");
		String type = getStringAttr(parser, "type");
		object.materialIndex = getIntAttr(parser, "material_id");
		object.meshIndex = getIntAttr(parser, "mesh_id");
		if (type.equalsIgnoreCase("mesh")) {
			object.type = ObjectType.Mesh;
		}

		// Errors inside the element are swallowed; the object is still initialised and returned
		// with whatever was read.
		try {
			int pt;
			while ((pt = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (pt == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equalsIgnoreCase("transform")) {
						float [] position = parseFloats(getStringAttr(parser, "position"));
						object.position = new Vec3(position);
						float [] scale = parseFloats(getStringAttr(parser, "scale"));
						object.scale = new Vec3(scale);
						float [] rotation = parseFloats(getStringAttr(parser, "rotation"));
						object.rotation = new Vector4(rotation);
					} else if (name.equalsIgnoreCase("curve")) {
						Curve curve = parseCurve(parser);
						if (curve != null) {
							curveList.add(curve);
						}
					} else if (name.equalsIgnoreCase("mceobject")) {
						// These attribute names are matched case-sensitively as written; if
						// absent, each is -1.
						object.subU = getIntAttr(parser, "SubU");
						object.subV = getIntAttr(parser, "SubV");
					}
				} else if (pt == XmlPullParser.END_TAG && parser.getName().equals("object")) {
					break;
				}
			}
		} catch (Exception e) {
		}
		// init runs only after the whole object element has been read, and the curves are attached
		// only after init.
		object.init();

		if (curveList.size() > 0) {
			Curve[] curves = new Curve[curveList.size()];
			curveList.toArray(curves);
			object.curves = curves;
		}
		return object;
	}

	/**
	 * A screen keeps one root: if several node elements appear directly inside it, each replaces
	 * the one before. A failed node, or any other exception, drops the whole screen by returning
	 * null.
	 */
	Screen parseScreen(XmlPullParser parser) {
		Screen screen = new Screen();
		screen.name = getStringAttr(parser, "name");
		screen.aspect = getFloatAttr(parser, "aspect");

		Vector<SceneObject> objList = new Vector<SceneObject>();
		try {
			int pt;
			while ((pt = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (pt == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("node")) {
						screen.root = parseNode(parser, null);
						if (screen.root == null) return null;
					}
					if (name.equals("object")) {
						SceneObject object = parseObject(parser);
						objList.add(object);
					}
					if (name.equals("projection_matrix")) {
						parser.next();
						float [] mat = parseFloats(parser.getText());
						screen.projectionMatrix = new Mat4(mat);
						// The screen matrices are passed through transpose() after loading,
						// whereas parseCamera stores its matrices as they are read.
						screen.projectionMatrix = screen.projectionMatrix.transpose();
					}
					if (name.equals("view_matrix")) {
						parser.next();
						float [] mat = parseFloats(parser.getText());
						screen.viewMatrix = new Mat4(mat);
						screen.viewMatrix = screen.viewMatrix.transpose();
					}
				} else if (pt == XmlPullParser.END_TAG && parser.getName().equals("screen")) {
					break;
				}
			}
		} catch(Exception ex) {
			Log.i(TAG, ex.getMessage());
			return null;
		}
		// objects is always set, to an empty array when the screen has no object elements.
		SceneObject[] objs = new SceneObject[objList.size()];
		objList.toArray(objs);
		screen.objects = objs;
		return screen;
	}
	
	/**
	 * Screens that fail are skipped. When none are left, the result is null rather than an empty
	 * array, unlike parseSprites and parseTextures; an exception also gives null.
	 */
	Screen[] parseScreens(XmlPullParser parser) {
		Vector<Screen> screenList = new Vector<Screen>();
		try {
			int pt;
			while ((pt = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (pt == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("screen")) {
						Screen theScreen = parseScreen(parser);
						if (theScreen != null) {
							screenList.add(theScreen);
						}
					}
				} else if (pt == XmlPullParser.END_TAG) {
					if (parser.getName().equals("screens")) {
						break;
					}
				}
			}
		} catch(Exception ex) {
			Log.e(TAG, ex.getMessage());
			return null;
		}
		Screen[] screenArray = null;
		if (screenList.size() > 0) {
			screenArray = new Screen[screenList.size()];
			screenList.toArray(screenArray);
		}
		return screenArray;
	}

	/**
	 * texture holds the handle that link later matches against GlTexture handles; all three
	 * attributes must be read before the cursor moves.
	 */
	Sprite parseSprite(XmlPullParser parser) {
		Sprite sprite = new Sprite();
		sprite.name = getStringAttr(parser, "name");
		sprite.id = getIntAttr(parser, "id");
		sprite.textureId = getIntAttr(parser, "texture");

		Log.i(TAG, "sprite:" + sprite.name);
		try {
			int pt;
			while ((pt = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (pt == XmlPullParser.START_TAG) {
					String name = parser.getName();
					// Child element names are matched case-sensitively here, unlike in parseMesh.
					if (name.equals("vertices")) {
						parser.next();
						sprite.vertices = toFloatBuffer(parser.getText());
					}
					if (name.equals("uv")) {
						parser.next();
						sprite.uvs = toFloatBuffer(parser.getText());
					}
					if (name.equals("triangle")) {
						parser.next();
						sprite.triangles = toIntBuffer(parser.getText());
					}
				} else if (pt == XmlPullParser.END_TAG) {
					String name = parser.getName();
					if (name.equals("sprite")) {
						break;
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
			return null;
		}
		return sprite;
	}
	
	/**
	 * An exception discards every sprite read so far and returns null, which makes parseNode's
	 * sprite lookup throw later.
	 */
	Sprite[] parseSprites(XmlPullParser parser) {
		Vector<Sprite> spriteList = new Vector<Sprite>();
		try {
			int pt;
			while ((pt = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (pt == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("sprite")) {
						Sprite sprite = parseSprite(parser);
						// A failed sprite is skipped, so no null entry is stored.
						if (sprite != null) {
							spriteList.add(sprite);
						}
					}
				} else if (pt == XmlPullParser.END_TAG && parser.getName().equals("sprites")) {
					break;
				}
			}

		} catch(Exception ex) {
			return null;
		}
		Sprite[] sprites = new Sprite[spriteList.size()];
		spriteList.toArray(sprites);
		return sprites;
	}
	
	/**
	 * Each texture's bitmap is loaded during parsing, while the GL upload waits for link. An
	 * exception discards every texture read so far and returns null, so link then skips both the
	 * upload and sprite resolution.
	 */
	GlTexture[] parseTextures(XmlPullParser parser) {
		Vector<GlTexture> texList = new Vector<GlTexture>();
		try {
			int pt;
			while ((pt = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (pt == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("texture")) {
						GlTexture texture = new GlTexture();
						// This id becomes the handle that sprites refer to through their texture
						// attribute.
						texture.handle = getIntAttr(parser, "id");
						// file is relative to the theme's directory; for example, a theme at
						// /a/b/theme.xml with file="t.png" gives /a/b/t.png.
						texture.path =  baseDir + "/" + getStringAttr(parser, "file");
						texture.loadBitmap();
						texList.add(texture);
						Log.i(TAG, "texture:" + texture.path);
					}
				} else if (pt == XmlPullParser.END_TAG && parser.getName().equals("textures")) {
					break;
				}
			}
		} catch(Exception ex) {
			return null;
		}
		GlTexture[] textures = new GlTexture[texList.size()];
		texList.toArray(textures);
		return textures;
	}

	/**
	 * size is 0 when absent. Errors are swallowed and the partly filled camera is returned.
	 */
	Camera2 parseCamera(XmlPullParser parser) {
		Camera2 cam = new Camera2();
		cam.name = getStringAttr(parser, "name");
		cam.size = getFloatAttr(parser, "size");

		try {
			int pt;
			while ((pt = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (pt == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("projection_matrix")) {
						parser.next();
						float [] mat = parseFloats(parser.getText());
						cam.projectionMatrix = new Mat4(mat);
					}
					if (name.equals("view_matrix")) {
						parser.next();
						float[] mat = parseFloats(parser.getText());
						cam.viewMatrix = new Mat4(mat);
					}
				} else if (pt == XmlPullParser.END_TAG && parser.getName().equals("camera")) {
					break;
				}
			}
		} catch (Exception ex) {
		}
		Log.i(TAG, "camera: name="+cam.name+"\tsize="+cam.size);
		return cam;
	}

    FloatBuffer toFloatBuffer(String str) {
        String sf[] = str.split(",");
        FloatBuffer mBuffer;
        //初始化ByteBuffer
        ByteBuffer mbb = ByteBuffer.allocateDirect(
                sf.length*4); //数组的长度*4，存放float类型数据
        mbb.order(ByteOrder.nativeOrder());//设置字节顺序
        mBuffer = mbb.asFloatBuffer();//转换为Float型缓冲
        mBuffer.position(0);//设置缓冲区起始位置
        int count = sf.length;
        for (int i=0; i < count; i++)
        {
            // The values are written with absolute put, so the position stays at 0 and no flip is
            // needed. For example, "0,0.5,1" fills three floats. Float.parseFloat trims the spaces
            // around each value.
            mBuffer.put(i, Float.parseFloat(sf[i]));
        }
        mBuffer.position(0);//设置缓冲区起始位置
        //特别提示：由于不同平台字节顺序不同数据单元不是字节的一定要经过ByteBuffer
        //转换，关键是要通过ByteOrder设置nativeOrder()，否则有可能会出问题
        return mBuffer;
    }
    
    /**
     * Returns null only when split yields no pieces, as for "," or ",,", since split drops
     * trailing empty strings. An empty string yields one empty piece and throws
     * NumberFormatException instead.
     */
    float[] parseFloats(String str) {
    	String sf[] = str.split(",");
    	if (sf.length == 0) return null;
    	float[] values = new float[sf.length];
    	for (int i = 0;i < sf.length;++i) {
    		values[i] = Float.parseFloat(sf[i]);
    	}
    	return values;
    }

    /**
     * Integer.parseInt does not trim, so "0, 1, 2" throws on " 1", while the float version accepts
     * the same text.
     */
    IntBuffer toIntBuffer(String str) {
        String sf[] = str.split(",");
        IntBuffer mBuffer;
        //初始化ByteBuffer
        ByteBuffer mbb = ByteBuffer.allocateDirect(
                sf.length*4); //数组的长度*4，存放int类型数据
        mbb.order(ByteOrder.nativeOrder());//设置字节顺序
        mBuffer = mbb.asIntBuffer();//转换为Int型缓冲
        mBuffer.position(0);//设置缓冲区起始位置
        int count = sf.length;
        for (int i=0; i < count; i++)
        {
            mBuffer.put(i, Integer.parseInt(sf[i]));
        }
        mBuffer.position(0);//设置缓冲区起始位置
        //特别提示：由于不同平台字节顺序不同数据单元不是字节的一定要经过ByteBuffer
        //转换，关键是要通过ByteOrder设置nativeOrder()，否则有可能会出问题
        return mBuffer;
    }
	
	/**
	 * Matches the attribute name exactly and case-sensitively, and returns -1 when it is absent; a
	 * present but non-integer value throws. Off a start tag, getAttributeCount returns -1, so the
	 * loop runs zero times and -1 is returned.
	 */
	int getIntAttr(XmlPullParser parser, String attrName) {
		int nVal = -1;
		for (int i= 0, count = parser.getAttributeCount();i < count;++i) {
			if (parser.getAttributeName(i).equals(attrName)) {
				nVal = Integer.parseInt(parser.getAttributeValue(i));
				break;
			}
		}
		return nVal;
	}
	
	/**
	 * Returns an empty string when the attribute is absent, so callers can call equalsIgnoreCase
	 * on the result without a null check.
	 */
	String getStringAttr(XmlPullParser parser, String attrName) {
		String strVal = "";
		for (int i= 0,count = parser.getAttributeCount();i < count;++i) {
			if (parser.getAttributeName(i).equals(attrName)) {
				strVal = parser.getAttributeValue(i);
				break;
			}
		}
		return strVal;
	}
	
	/**
	 * Returns 0 when the attribute is absent; a present but malformed value throws
	 * NumberFormatException.
	 */
	float getFloatAttr(XmlPullParser parser, String attrName) {
		float fVal = 0;
		for (int i= 0, count = parser.getAttributeCount();i < count;++i) {
			if (parser.getAttributeName(i).equals(attrName)) {
				fVal = Float.parseFloat(parser.getAttributeValue(i));
				break;
			}
		}
		return fVal;
	}

	/**
	 * Dispatches each top-level element by tag name, ignoring case; each section parser consumes
	 * through its closing tag and the loop resumes after it. A repeated section overwrites the
	 * earlier result. Returns false when opening or parsing throws, and fields set before the
	 * failure stay set. link is not called here.
	 */
	public boolean load(String path) {
		baseDir = new File(path).getParent();
		try {
			FileInputStream fis = new FileInputStream(path);
			XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
			pullParser.setInput(fis, "UTF-8");
			int type;
			while ((type = pullParser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String name = pullParser.getName();
					if (name.equalsIgnoreCase("camera")) {
						camera = parseCamera(pullParser);
					} else if (name.equalsIgnoreCase("textures")) {
						textures = parseTextures(pullParser);
					} else if (name.equalsIgnoreCase("sprites")) {
						sprites = parseSprites(pullParser);
					} else if (name.equalsIgnoreCase("screens")) {
						screens = parseScreens(pullParser);
					} else if (name.equalsIgnoreCase("meshes")) {
						meshes = parseMeshes(pullParser);
					} else if (name.equalsIgnoreCase("materials")) {
						materials = parseMaterials(pullParser);
					} else if (name.equalsIgnoreCase("scene")) {
						// A scene element without these attributes sets frameRate and duration to
						// 0 and playMode to -1, replacing the defaults.
						frameRate = getFloatAttr(pullParser, "frame_rate");
						duration = getFloatAttr(pullParser, "duration");
						playMode = getIntAttr(pullParser, "play_mode");
					}
				}
			}
			fis.close();
		} catch(Exception ex) {
			Log.e(TAG, ex.getMessage());
			return false;
		}
		return true;
	}
}
