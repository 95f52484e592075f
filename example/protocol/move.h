struct Pos
{
	int16 x;
	int16 y;
};

struct MoveTo ->
{
	int16 speed;
	Pos target;
	vector<int32> path;
};

struct MoveNotify <-
{
	int32 id;
	vector<Pos> path;
};
