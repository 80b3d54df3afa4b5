package hl.productor.theme;

public class Animation2
{
	public int id = -1;
}
